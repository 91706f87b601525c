/*
 * Unit tests for the shared Equations instance from Creator. They check a solve/calculate round
 * trip, LU with row pivoting, eigenvalues, the inverse, the determinant, errors on singular and
 * non-square input, and that Creator returns singletons.
 */
package rs.ac.bg.etf.kdp.math;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EquationsTest {

	static final double[][] A = { { 2, 1, -1 }, { -3, -1, 2 }, { -2, 1, 2 } };
	static final double[][] SINGULARNA = { { 1, 2 }, { 2, 4 } };
	final Equations eq = Creator.createEquations();

	@Test
	void solveAndCalculate() {
		double[] x = eq.solve(A, new double[] { 8, -11, -3 });
		assertArrayEquals(new double[] { 2, 3, -1 }, x, 1e-9);
		assertArrayEquals(new double[] { 8, -11, -3 }, eq.calculate(A, x), 1e-9);
		// Shows that solve leaves its input matrix unchanged.
		assertEquals(2, A[0][0]);
	}

	@Test
	void luGivesBackPermutedRows() {
		double[][] lu = eq.getLUDecomposition(A);
		assertEquals(3, lu.length);
		double[][] proizvod = new double[3][3];
		// Rebuilds L·U from the packed result, with L's unit diagonal implied and its other
		// entries below the diagonal, and U on and above it. k stops at min(i, j) because the
		// other products are zero.
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				for (int k = 0; k <= Math.min(i, j); k++)
					proizvod[i][j] += (k == i ? 1 : lu[i][k]) * lu[k][j];
		// pivotiranje: vrste 2, 3, 1 originala
		assertArrayEquals(A[1], proizvod[0], 1e-9);
		assertArrayEquals(A[2], proizvod[1], 1e-9);
		assertArrayEquals(A[0], proizvod[2], 1e-9);
	}

	@Test
	void eigenvaluesInverseDeterminant() {
		double[] ev = eq.getEigenvalueDecomposition(new double[][] { { 2, 0 }, { 0, 3 } });
		java.util.Arrays.sort(ev);
		// Sorted because the order of eigenvalues is not fixed.
		assertArrayEquals(new double[] { 2, 3 }, ev, 1e-9);
		double[][] inv = eq.getInverseMatrix(new double[][] { { 4, 7 }, { 2, 6 } });
		// det = 4·6 − 7·2 = 10, so the inverse is (1/10)·[[6, −7], [−2, 4]].
		assertArrayEquals(new double[] { 0.6, -0.7 }, inv[0], 1e-9);
		assertArrayEquals(new double[] { -0.2, 0.4 }, inv[1], 1e-9);
		assertEquals(-1, eq.getMatrixDeterminant(A), 1e-9);
	}

	@Test
	void singularAndNonSquareMatrices() {
		assertThrows(RuntimeException.class, () -> eq.solve(SINGULARNA, new double[] { 1, 2 }));
		assertThrows(RuntimeException.class, () -> eq.getInverseMatrix(SINGULARNA));
		// A singular matrix gives determinant 0 instead of throwing. Only a non-square input
		// throws here.
		assertEquals(0, eq.getMatrixDeterminant(SINGULARNA), 1e-12);
		assertThrows(IllegalArgumentException.class, () -> eq.getMatrixDeterminant(new double[][] { { 1, 2 } }));
	}

	@Test
	void sameInstanceOnEveryCall() {
		assertSame(eq, Creator.createEquations());
		assertSame(Creator.createConnector(), Creator.createConnector());
	}
}
