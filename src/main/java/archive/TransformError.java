/*
 * Pairs a transform error type with a message and formats both into one line, such as Transform
 * TYPE 'message', through toString.
 */
package archive;

import arc.xml.xslt.Transform;

public final class TransformError {
  private Transform.TransformErrorType errorType;
  private String message;

  public TransformError(Transform transform, Transform.TransformErrorType errorType, String message) {
    this.errorType = errorType;
    this.message = message;
  }

  @Override
  public final String toString() {
    return String.format("Transform %s '%s'", new Object[]{this.errorType, this.message});
  }
}
