package rs.ac.bg.etf.kdp.workstation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import rs.ac.bg.etf.kdp.Consts;
import rs.ac.bg.etf.kdp.JobDescriptor;
import rs.ac.bg.etf.kdp.math.Equations;

/**
 * Predstavlja nit za izvrsavanje jednog posla
 *
 */
public class WorkStationExec extends Thread implements Consts{
	private JobDescriptor jb;
	private long par[] = new long[2];
	Equations eq = WorkStation.eq;
	
	
	public WorkStationExec(JobDescriptor jb){
		this.jb= jb;
		jb.thread= Thread.currentThread();
	}

	@Override
	public void run(){	
		try{
			File curDir = new File(".");
			String jobDirPrefix= "job"+jb.ID;
				BufferedReader brm= new BufferedReader(new FileReader(curDir.getCanonicalPath()+"/"+jobDirPrefix+"/"+jb.inFileNames[0]));
				int i= 0, rank;
				String str= brm.readLine();
				String[] prv = str.trim().split(" ");
				rank = prv.length;
				System.out.println("Rang matrice: "+rank);
				double [][]matrica = new double[rank][rank];
				do{
					for(int j= 0; j<prv.length; j++)
						matrica[i][j]= Double.valueOf(prv[j]);
					i++;
					str= brm.readLine();
					if(str!=null)
						prv = str.trim().split(" ");
				}while(str!=null);
				System.out.println("Broj vrsta: "+i);
				double [] niz = new double[rank];
				double [] niz1 = new double[rank];
				if( jb.inFilesCount > 1)
				{
					BufferedReader brn= new BufferedReader(new FileReader(curDir.getCanonicalPath()+"/"+jobDirPrefix+"/"+jb.inFileNames[1]));
					i= 0;
					while((str= brn.readLine())!= null){
						niz[i++] = Double.valueOf(str.trim());
					}
				}
				FileWriter fw =  new FileWriter(curDir.getCanonicalPath()+"/"+jobDirPrefix+"/"+jb.outFileNames[0]);
				BufferedWriter out = new BufferedWriter(fw);
				try{
					if(jb.commands.equals("solve")){
					
						niz1 = eq.solve(matrica, niz);
						System.out.println("** pozvao SOLVE **");						
						for(i= 0; i<rank; i++){
							out.write(Double.toString(niz1[i]));
							if(i<rank-1) out.newLine();
						}
					}
					else if(jb.commands.equals("calculate")){
						niz = eq.calculate(matrica, niz);
						System.out.println("<<pozvao CALCULATE>>");						
						for(i= 0; i<rank; i++){
							out.write(Double.toString(niz[i]));
							if(i<rank-1) out.newLine();
						}
					}
					else if(jb.commands.equals("getLUDecomposition")){
						matrica = eq.getLUDecomposition(matrica);
						System.out.println("<<pozvao LU>>");
						for(i=0; i<rank; i++){
							for(int j=0; j<rank; j++){
								out.write(Double.toString(matrica[i][j]));
								if(j<rank-1) out.write(" ");
							}
							if(i<rank-1) out.newLine();
						}
					}
					else if(jb.commands.equals("getEigenvalueDecomposition")){	
						niz = eq.getEigenvalueDecomposition(matrica);
						System.out.println("<<pozvao EIGEN>>");
						for(i=0; i<rank; i++){
							out.write(Double.toString(niz[i]));
							if(i<rank-1) out.newLine();
						}
					}
					else if(jb.commands.equals("getInverseMatrix")){	
						matrica = eq.getInverseMatrix(matrica);
						System.out.println("<<pozvao INVERSE>>");
						for(i=0; i<rank; i++){
							for(int j=0; j<rank; j++){
								out.write(Double.toString(matrica[i][j]));
								if(j<rank-1) out.write(" ");
							}
							if(i<rank-1) out.newLine();
						}
					}
					else if(jb.commands.equals("getMatrixDeterminant")){
						double d = eq.getMatrixDeterminant(matrica);
						System.out.println("<<pozvao DETERMINANT>>");
						out.write(Double.toString(d));
					}
					else{
						System.out.println("Nepostojeca operacija");
						synchronized(WorkStation.jobs){
							JobDescriptor jbp= (JobDescriptor)WorkStation.jobs.get(jb.ID);
							jb.status= Status.FAILED;
							WorkStation.jobs.put(jb.ID, jb);
						}
					}
				}catch(Exception e){
					System.out.println("EXEC crko: "+e);
					synchronized(WorkStation.jobs){
						jb.status= Status.FAILED;
						WorkStation.jobs.put(jb.ID, jb);
					}
				}
			out.close();
			System.out.println(WorkStation.decExeJobs());
			synchronized(WorkStation.jobs){
				JobDescriptor jbp= (JobDescriptor)WorkStation.jobs.get(jb.ID);
				if(jbp!=null && jbp.status!=Status.FAILED){
					jb.status= Status.DONE;
					System.out.println("Status posla postavio na DONE!"+jbp.ID);
					WorkStation.jobs.put(jb.ID, jb);
				}
			}
		}catch(Exception e){
			System.out.println("Exception !!!: "+e);
			synchronized(WorkStation.jobs){
				WorkStation.decExeJobs();
				jb.status= Status.FAILED;
				WorkStation.jobs.put(jb.ID, jb);
			}
		}
	
	}
}
