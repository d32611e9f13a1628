// Stand-in for Google Play services' Tasks (play-services-tasks), which can't be had here: completed tasks only.
package com.google.android.gms.tasks;

public final class Tasks
{
	private Tasks()
	{
	}

	public static <TResult> Task<TResult> forResult(final TResult result)
	{
		return complete(result, null);
	}

	public static <TResult> Task<TResult> forException(final Exception exception)
	{
		return complete(null, exception);
	}

	private static <TResult> Task<TResult> complete(final TResult result, final Exception exception)
	{
		return new Task<TResult>()
		{
			public boolean isSuccessful() { return exception == null; }
			public TResult getResult() { return result; }
			public Exception getException() { return exception; }
		};
	}
}
