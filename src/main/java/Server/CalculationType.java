/*
 * Kinds of matrix operation a calculation can request; Calculation maps each one to a lowercase
 * name.
 */
package Server;

import java.io.Serializable;

/**
 * Razred koji predstavlja tip operacije
 *
 */
public enum CalculationType implements Serializable {
    
    SOLVE,
    CALCULATE,
    LUDECOMPOSITION,
    EIGENVALUEDECOMPOSITION,
    INVERSEMATRIX,
    MATRIXDETERMINANT;
}
