/*
 * Checked exception that carries one of the ErrorCode integers, which callers read back through
 * getErrorCode.
 */
package com.dravaria;

import java.io.Serializable;

public class IESException extends Exception
  implements Serializable
{
  /**
   * Both constructors overwrite this field, so the 0 default is never what a caller sees.
   */
  private int errorCode = 0;

  /**
   * The message is built from the code; for example, 55 gives "ErrorCode is 55".
   */
  public IESException(int paramInt)
  {
    super("ErrorCode is " + paramInt);
    this.errorCode = paramInt;
  }

  /**
   * The caller supplies the message, and the code is kept separately.
   */
  public IESException(int paramInt, String paramString)
  {
    super(paramString);
    this.errorCode = paramInt;
  }

  public int getErrorCode()
  {
    return this.errorCode;
  }
}
