/*
 * Carries the outcome of a validation as a success flag, an integer error code, an exception and a
 * message, each of which can be replaced later through its setter.
 */
package com.syratec.adminconsole.email;

public class ValidateResult {
  private Exception exception = null;
  private boolean bSuccess = false;
  private String errorMsg = null;
  private int errorCode;

  /**
   * Leaves the message null, and only setErrorMsg fills it, so getErrorMsg returns null until that
   * call.
   */
  public ValidateResult(boolean bSuccess, int errorCode, Exception exception) {
    this.bSuccess = bSuccess;
    this.exception = exception;
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return this.errorCode;
  }

  public boolean isSuccess() {
    return bSuccess;
  }

  public Exception getException() {
    return exception;
  }

  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }

  public void setSuccess(boolean bSuccess) {
    this.bSuccess = bSuccess;
  }

  public void setException(Exception exception) {
    this.exception = exception;
  }

  public void setErrorMsg(String errMsg) {
    this.errorMsg = errMsg;
  }

  public String getErrorMsg() {
    return this.errorMsg;
  }
}
