/*
 * Each public method builds JAMA matrices through kvadratna (a copy plus a square check) or vektor
 * (a column vector), makes one JAMA call and unpacks the result into plain arrays.
 */
package rs.ac.bg.etf.kdp.math;

import Jama.LUDecomposition;
import Jama.Matrix;

// Racun predaje biblioteci JAMA; nema stanja i ne menja argumente, pa je jedna instanca deljena izmedju niti.
public class JamaEquations implements Equations {

	/**
	 * A non-square input is rejected here with IllegalArgumentException, so every operation except
	 * calculate fails the same way for, say, a 2x3 matrix.
	 */
	private static Matrix kvadratna(double[][] a) {
		Matrix m = Matrix.constructWithCopy(a);
		if (m.getRowDimension() != m.getColumnDimension()) {
			throw new IllegalArgumentException("Matrica nije kvadratna");
		}
		return m;
	}

	/**
	 * The clone with row count b.length gives a b.length x 1 column matrix, so the result of times
	 * or solve also has one column and getColumnPackedCopy flattens it back to a vector.
	 */
	private static Matrix vektor(double[] b) {
		return new Matrix(b.clone(), b.length);
	}

	@Override
	public double[] solve(double[][] a, double[] b) {
		return kvadratna(a).solve(vektor(b)).getColumnPackedCopy();
	}

	@Override
	public double[] calculate(double[][] a, double[] x) {
		// There is no square check here, because JAMA's times only needs the column count of a to
		// equal x.length.
		return Matrix.constructWithCopy(a).times(vektor(x)).getColumnPackedCopy();
	}

	@Override
	public double[][] getLUDecomposition(double[][] a) {
		LUDecomposition lu = kvadratna(a).lu();
		double[][] rez = lu.getU().getArray();
		double[][] l = lu.getL().getArray();
		// Copies the strict lower part of L into U's array and keeps U's diagonal. For the rows 2
		// 1 -1 / -3 -1 2 / -2 1 2, pivoting puts -3 -1 2 first, and it becomes the first row of
		// the result.
		for (int i = 0; i < rez.length; i++) {
			for (int j = 0; j < i; j++) {
				rez[i][j] = l[i][j];
			}
		}
		return rez;
	}

	@Override
	public double[] getEigenvalueDecomposition(double[][] a) {
		return kvadratna(a).eig().getRealEigenvalues();
	}

	@Override
	public double[][] getInverseMatrix(double[][] a) {
		return kvadratna(a).inverse().getArray();
	}

	@Override
	public double getMatrixDeterminant(double[][] a) {
		return kvadratna(a).det();
	}
}
