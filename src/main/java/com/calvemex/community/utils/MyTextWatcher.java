package com.calvemex.community.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** 删除输入中匹配regex的字符 */
public class MyTextWatcher implements TextWatcher {
	private EditText editText;
	private String regex;

	public MyTextWatcher(EditText editText, String regex) {
		this.editText = editText;
		this.regex = regex;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		String clean = str.replaceAll(regex, "");
		if (!clean.equals(str)) {
			editText.setText(clean);
			editText.setSelection(clean.length());
		}
	}
}
