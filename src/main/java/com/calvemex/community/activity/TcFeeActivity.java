/*
 * Displays the static wyfee_activity layout and has no behaviour of its own.
 */
package com.calvemex.community.activity;

import android.os.Bundle;

import com.ab.activity.AbActivity;
import com.calvemex.community.R;

public class TcFeeActivity extends AbActivity{


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wyfee_activity);
	}
}
