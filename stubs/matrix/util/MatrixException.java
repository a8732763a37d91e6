package matrix.util;

/** Stand-in for the platform's database exception. */
public class MatrixException extends Exception {

  public MatrixException(String message) {
    super(message);
  }
}
