/*
 * Grid-style password entry: a hidden EditText takes the real input, and after every change
 * showCells copies it into one TextView per cell, as either the character or the mask string.
 * Length, mask and input type come from XML attributes, with defaults of 6, a dot and the first
 * PasswordType. Tapping the view refocuses the EditText and opens the keyboard. The listener hears
 * each change, plus a separate call once the text reaches full length.
 */
package com.zalsatra.wash.gridpasswordview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsatra.wash.R;

/**
 * 类名称：GridPasswordView
 * 类描述：格子密码框: 隐藏的输入框 (inputView) 接收输入, 每格显示一位
 */
public class GridPasswordView extends LinearLayout implements PasswordView {

	public interface OnPasswordChangedListener {
		/** 每输入或删除一位 */
		void onChanged(String psw);

		/** 所有格子填满 */
		void onMaxLength(String psw);
	}

	/**
	 * Number of cells, which is also the input length limit.
	 */
	private final int passwordLength;
	private final String transformation;
	private final EditText inputView;
	private final TextView[] cells;
	/**
	 * When false, filled cells show the mask string; when true, they show the real characters.
	 */
	private boolean visible;
	private OnPasswordChangedListener listener;

	public GridPasswordView(Context context) {
		this(context, null);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GridPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.gridPasswordView);
		passwordLength = a.getInt(R.styleable.gridPasswordView_passwordLength, 6);
		String t = a.getString(R.styleable.gridPasswordView_passwordTransformation);
		transformation = t == null ? "●" : t;
		// The integer attribute is used as a PasswordType ordinal, defaulting to 0, the first
		// constant.
		PasswordType type = PasswordType.values()[a.getInt(R.styleable.gridPasswordView_passwordType, 0)];
		// Recycled only after every attribute has been read.
		a.recycle();
		setOrientation(HORIZONTAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.gridpasswordview, this);
		inputView = (EditText) findViewById(R.id.inputView);
		// LengthFilter caps the input at passwordLength, so the text never outgrows the cells.
		inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(passwordLength) });
		// This must come after inputView is found, since setPasswordType writes to it.
		setPasswordType(type);
		cells = new TextView[passwordLength];
		for (int i = 0; i < passwordLength; i++) {
			// A divider goes before every cell except the first, so n cells get n-1 dividers; e.g.
			// 6 cells and 5 dividers.
			if (i > 0) {
				inflater.inflate(R.layout.gridpasswordview_divider, this);
			}
			// With attachToRoot false the inflater returns the cell itself, so it can be stored
			// before addView attaches it.
			cells[i] = (TextView) inflater.inflate(R.layout.gridpasswordview_textview, this, false);
			addView(cells[i]);
		}
		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showCells();
				String psw = s.toString();
				if (listener != null) {
					listener.onChanged(psw);
					// onMaxLength fires each time a change leaves the text exactly full, including
					// a full string passed to setPassword.
					if (psw.length() == passwordLength) {
						listener.onMaxLength(psw);
					}
				}
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				forceInputViewGetFocus();
			}
		});
	}

	private void showCells() {
		String psw = getPassWord();
		for (int i = 0; i < passwordLength; i++) {
			// Cells past the typed length stay blank; e.g. with "12", length 6 and visibility off,
			// cells 0 and 1 show the mask and cells 2 to 5 are empty.
			cells[i].setText(i >= psw.length() ? "" : visible ? String.valueOf(psw.charAt(i)) : transformation);
		}
	}

	/** 让输入框获得焦点并弹出键盘 */
	public void forceInputViewGetFocus() {
		// The focusable flags are set on every call, before focus is requested.
		inputView.setFocusable(true);
		inputView.setFocusableInTouchMode(true);
		inputView.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void setPassword(String password) {
		// Goes through the TextWatcher and the length filter, so cells and listener update just as
		// if the text were typed.
		inputView.setText(password);
	}

	@Override
	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void setPasswordVisibility(boolean visible) {
		this.visible = visible;
		showCells();
	}

	@Override
	public void togglePasswordVisibility() {
		setPasswordVisibility(!visible);
	}

	@Override
	public void clearPassword() {
		inputView.setText("");
	}

	@Override
	public void setPasswordType(PasswordType passwordType) {
		// The array order must match the PasswordType constants, since the ordinal indexes it.
		int[] types = { InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD };
		inputView.setInputType(types[passwordType.ordinal()]);
	}

	@Override
	public String getPassWord() {
		return inputView.getText().toString();
	}
}
