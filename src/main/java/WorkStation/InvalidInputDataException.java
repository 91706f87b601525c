package WorkStation;

 /**
  * Izuzetak koji se baca ako su ulazni podaci za proracun neispravni.
  * @see Calculator
 */
 class InvalidInputDataException extends Exception{
}
