/*
 * Shows a screen with a retry button that checks the connection again, returning to MainActivity
 * on success or showing a short toast otherwise.
 */
package com.zalribex.guia900.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zalribex.guia900.R;
import com.zalribex.zs.utils.ZSUtils;

public class NoConnectionActivity extends ParentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_connection);
		
		Button reintentar = (Button) findViewById(R.id.btnReintentar);
		reintentar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reintentar();
			}
		});
	}

	public void reintentar(){
		if (ZSUtils.getInstance().testConnection(this)){
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP removes this screen and anything above an existing MainActivity from the
			// back stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else{
			Toast.makeText(this, R.string.no_connection_message, Toast.LENGTH_SHORT).show();
			
		}
	}
}
