/*
 * Modal dialog that reads a username and password, falling back to each field's hint when the
 * field is blank, and calls native Login on a worker thread while a spinner shows. On success it
 * dismisses itself and calls TwitterUtility.ShareMessage, which opens the message dialog. On
 * failure it posts a toast. Cancel closes the dialog and calls native SetFinished.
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

public class LoginDialog extends Dialog
{

	static
	{
		System.loadLibrary("NBA_OPT");
	}

	/**
	 * Self reference set in the constructor so the worker thread can dismiss the dialog.
	 */
	LoginDialog mInstance = null;
	private Context mContext;

	public LoginDialog(Context context)
	{
		super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
		mContext = context;
		mInstance = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		View viewLogin = LayoutInflater.from(getContext()).inflate(R.layout.login, null);
		addContentView(viewLogin, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Back key and outside touches do nothing, so only the two buttons end the dialog.
		setCancelable(false);

		// Must follow addContentView; before it findViewById returns null and setOnClickListener
		// throws.
		Button btLogin = findViewById(R.id.btLogin);
		Button btCancel = findViewById(R.id.btCancel);

		btLogin.setOnClickListener(mLoginHandler);
		btCancel.setOnClickListener(mCancelHandler);
	}

	View.OnClickListener mLoginHandler = new View.OnClickListener()
	{

		/**
		 * Called when a view has been clicked.
		 *
		 * @param v The view that was clicked.
		 */
		@Override
		public void onClick(View v)
		{
			// Read on the UI thread and captured as finals, so the worker needs no view access.
			final String username = getUserName();
			final String password = getPassword();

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
					// Blocking native call kept off the UI thread so the spinner keeps drawing.
					boolean ret = Login(username, password);
					progressDlg.cancel();
					if (ret)
					{
						mInstance.dismiss();
						//show message dialog
						TwitterUtility.ShareMessage();
					}
					else
					{
						((Activity)mContext).runOnUiThread(new Runnable() {
					          @Override
					          public void run() 
					          {
								// Toasts need a Looper thread, so the failure message is posted to
								// the UI thread.
								Toast.makeText(mContext, "Login Failed!", Toast.LENGTH_SHORT).show();
					          }
					       });
					}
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
			// On cancel, Login is never called; SetFinished is the only report native code gets.
			SetFinished();
		}
	};

	public native static boolean Login(String name, String password);
	public native static void SetFinished();

	private String getUserName()
	{
		EditText txtUsername = findViewById(R.id.txtUsername);
		String username = txtUsername.getText().toString();
		// A blank field yields the hint, e.g. an empty box with hint "guest" returns "guest".
		if (username == null || username.isEmpty())
		{
			username = txtUsername.getHint().toString();
		}
		return username;
	}

	private String getPassword()
	{
		EditText txtPassword = findViewById(R.id.txtPassword);
		String password =txtPassword.getText().toString();
		if (password == null || password.isEmpty())
		{
			password = txtPassword.getHint().toString();
		}
		return password;
	}
}
