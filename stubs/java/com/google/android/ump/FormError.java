// Stand-in for Google's User Messaging Platform FormError (com.google.android.ump:user-messaging-platform), which can't be had here.
package com.google.android.ump;

public class FormError
{
	private final int iErrorCode;
	private final String iMessage;

	public FormError(int errorCode, String message)
	{
		iErrorCode = errorCode;
		iMessage = message;
	}

	public int getErrorCode()
	{
		return iErrorCode;
	}

	public String getMessage()
	{
		return iMessage;
	}
}
