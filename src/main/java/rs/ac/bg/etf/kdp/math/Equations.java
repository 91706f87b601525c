package rs.ac.bg.etf.kdp.math;

/**
 * Every operation except calculate expects a square a; JamaEquations throws
 * IllegalArgumentException otherwise.
 */
public interface Equations {

	// x za koje je a*x = b
	double[] solve(double[][] a, double[] b);

	// a*x
	double[] calculate(double[][] a, double[] x);

	// L i U u jednoj n*n matrici: L ispod dijagonale (jedinice na dijagonali se podrazumevaju), U na i iznad nje;
	// L*U daje matricu a sa vrstama permutovanim kao pri pivotiranju
	double[][] getLUDecomposition(double[][] a);

	// n sopstvenih vrednosti (realni delovi)
	double[] getEigenvalueDecomposition(double[][] a);

	double[][] getInverseMatrix(double[][] a);

	double getMatrixDeterminant(double[][] a);
}
