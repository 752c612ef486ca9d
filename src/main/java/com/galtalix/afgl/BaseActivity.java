/*
 * Runs a Callable off the main thread with AsyncTask and hands the outcome back on the main
 * thread. A returned value goes to pCallback; a thrown exception goes to pExceptionCallback, or to
 * Debug.e when that callback is null. One doAsync variant wraps the work in a modal, indeterminate
 * ProgressDialog that can be made cancelable; the other runs it with no UI. Both keep the
 * exception in a field of the task, set in doInBackground and read in onPostExecute.
 */
package com.galtalix.afgl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.concurrent.Callable;

public class BaseActivity extends Activity
{
	/**
	 * Receives a task's result or exception on the main thread, from onPostExecute or from the
	 * dialog's cancel listener.
	 */
	public interface Callback<T>
    {
        public void onCallback( T pCallbackValue );
    }

    /**
     * Passed to the exception callback when a task ends by cancellation rather than by its own
     * failure.
     */
    public static class CancelledException extends Exception
	{
        private static final long	serialVersionUID	= -2359297689436107332L;
    }

    /**
     * Must be called where the context can host a dialog, because onPreExecute shows the
     * ProgressDialog there. pCallback is invoked without a null check, so it must be set whenever
     * the callable can succeed.
     */
    public static <T> void doAsync( final Context context, final CharSequence pTitle, final CharSequence pMessage, final Callable<T> pCallable, final Callback<T> pCallback, final Callback<Exception> pExceptionCallback, final boolean pCancelable )
    {    	
        new AsyncTask<Void, Void, T>()
        {
            private ProgressDialog mPD;
            private Exception mException = null;

            @Override
            public void onPreExecute() {
                // The dialog is indeterminate; it is only cancelable when pCancelable is true, and
                // pressing back then cancels the task and reports a CancelledException through
                // the cancel listener.
                mPD = ProgressDialog.show( context, pTitle, pMessage, true, pCancelable );
                if ( pCancelable )
                	mPD.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface pDialogInterface)
						{
							// The task is cancelled, so onPostExecute does not run and this is the
							// only report; with no pExceptionCallback nothing is reported.
							cancel(true);
							if ( pExceptionCallback != null )
								pExceptionCallback.onCallback(new CancelledException());
							pDialogInterface.dismiss();
						}
					}
                );
                super.onPreExecute();
            }

            @Override
            public T doInBackground( final Void ... pParams ) {
                try {
                    // A thrown exception is stored, not rethrown, and the task returns null so
                    // onPostExecute can route it.
                    return pCallable.call();
                } catch ( Exception e ) {
                    mException = e;
                    return null;
                }
            }
            
            @Override
            public void onPostExecute( final T result )
            {
            	try
				{
                	// Dismissal failures are only logged, so the callbacks below still run.
                	mPD.dismiss();
                } catch ( Exception e ) {
                	Debug.e("Error", e);
                }
            	if (isCancelled())
                	mException = new CancelledException();
                // A null result with no stored exception counts as success and is passed to
                // pCallback as is.
                if ( mException == null )
                	pCallback.onCallback( result );
                else
                {
                	if ( pExceptionCallback == null )
                		Debug.e("Error", mException);
                	else
                		pExceptionCallback.onCallback( mException );
                }
                super.onPostExecute( result );
            }
        }.execute( (Void[]) null );
    }

    /**
     * Follows the same delivery rules as the dialog variant, but has no dialog and no cancel
     * listener of its own.
     */
    public static <T> void doAsync( final Callable<T> pCallable, 
    								final Callback<T> pCallback, 
    								final Callback<Exception> pExceptionCallback, 
    								final boolean pCancelable )
    {
        new AsyncTask<Void, Void, T>() {
            private Exception mException = null;

            @Override
            public T doInBackground( final Void ... pParams ) {
            	T result = null;
                try {
                    result = pCallable.call();
                } catch ( final Exception e ) {
                    mException = e;
                    return null;
                }
                return result;
            }
            
            @Override
            public void onPostExecute(T result)
            {
            	if (isCancelled())
                	mException = new CancelledException();
                if ( mException == null )
                	pCallback.onCallback( result );
                else
                {
                	if ( pExceptionCallback == null )
                		Debug.e("Error", mException);
                	else
                		pExceptionCallback.onCallback( mException );
                }
                super.onPostExecute( result );
            }
        }.execute ( (Void[]) null );
    }
}
