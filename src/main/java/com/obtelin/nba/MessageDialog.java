/*
 * Modal dialog that takes a message, shows a caller-given hint, and on Submit calls native
 * ShareMessage on a worker thread behind a spinner. Success and failure both close the spinner and
 * the dialog; failure also posts a toast. Both Submit and Cancel end by calling native
 * SetFinished.
 */
package com.obtelin.nba;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gartarel.nba2klive.R;

public class MessageDialog extends Dialog
{
	static
	{
		System.loadLibrary("NBA_OPT");
	}

	MessageDialog mInstance = null;
	private Context mContext;
	/**
	 * Shown as the field hint and also sent as the message when the field is left blank.
	 */
	private String mHint;

	public MessageDialog(Context context, String hint)
	{
		super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
		this.mContext = context;
		this.mInstance = this;
		this.mHint = hint;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		View viewMessage = LayoutInflater.from(getContext()).inflate(R.layout.message, null);
		addContentView(viewMessage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		setCancelable(false);

		Button btSubmit = findViewById(R.id.btSubmit);
		Button btCancel = findViewById(R.id.btCancel1);

		btSubmit.setOnClickListener(mSubmitHandler);
		btCancel.setOnClickListener(mCancelHandler);

		EditText txtMessage = findViewById(R.id.txtMessage);
		// Set here because the field exists only after the layout is inflated above.
		txtMessage.setHint(mHint);
	}

	View.OnClickListener mSubmitHandler = new View.OnClickListener()
	{

		/**
		 * Called when a view has been clicked.
		 *
		 * @param v The view that was clicked.
		 */
		@Override
		public void onClick(View v)
		{
			// Read on the UI thread before the worker starts.
			final String msg = getMessage();

			final ProgressDialog progressDlg = new ProgressDialog(mContext);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDlg.setCancelable(false);
			progressDlg.setMessage("Please Wait...");
			progressDlg.show();

			Thread thread = new Thread()
			{
				@Override
			    public void run()
				{
					// Blocking native call; the result only decides whether the failure toast is
					// shown.
					boolean ret = ShareMessage(msg);

					if (ret)
					{
						progressDlg.cancel();
						mInstance.dismiss();
					}
					else
					{
						((Activity)mContext).runOnUiThread(new Runnable() {
					          // Posted because toasts must be made on a Looper thread.
					          @Override
					          public void run()
					          {
								Toast.makeText(mContext, "Failed!", Toast.LENGTH_SHORT).show();
					          }
					       });
						progressDlg.cancel();
						mInstance.dismiss();
					}
					
					// Runs after either outcome, so native code always learns that a Submit has
					// finished.
					SetFinished();
			    }
			};

			thread.start();
		}
	};

	View.OnClickListener mCancelHandler = new View.OnClickListener()
	{

		/**
		 * Called when a view has been clicked.
		 *
		 * @param v The view that was clicked.
		 */
		@Override
		public void onClick(View v)
		{
			cancel();
			// Cancel sends the same SetFinished signal without calling ShareMessage.
			SetFinished();
		}
	};

	public native static boolean ShareMessage(String message);
	public native static void SetFinished();

	private String getMessage()
	{
		EditText txtMessage = findViewById(R.id.txtMessage);
		String msg = txtMessage.getText().toString();
		// A blank field submits the hint itself.
		if (msg == null || msg.isEmpty())
		{
			msg = txtMessage.getHint().toString();
		}
		return msg;
	}
}
