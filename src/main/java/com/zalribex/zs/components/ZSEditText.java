/*
 * Text field that can validate itself and show a tick or cross icon in another view. hasError
 * applies the required and email rules; checkError turns the result into an icon through AQuery,
 * but only once setIcoLayoutId has given a positive view id, which also installs a text watcher
 * that re-checks on every edit. Gaining focus calls showKeyboard on the current activity with this
 * field's id, and the event is then passed on to the listener set through setOnFocusListener.
 */
package com.zalribex.zs.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.zalribex.guia900.R;
import com.zalribex.guia900.application.ZalriBexApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZSEditText extends EditText {

    private OnFocusChangeListener onFocusListener;

    private ZSEditTextType type = ZSEditTextType.TEXT;
    private AQuery aq;
    private boolean required;

    private int icoLayoutId;

    public ZSEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            aq = new AQuery(ZalriBexApplication.getInstance().getCurrentActivity());   
            required = false;
            icoLayoutId = 0;

            // icoLayoutId is 0 at this point, so these two calls do nothing until setIcoLayoutId
            // runs.
            addListener();
            checkError();

            // listener del foco del edittext
            super.setOnFocusChangeListener(new OnFocusChangeListener() {
                // Installed with the superclass setter so this handler stays in place; outside
                // listeners go through setOnFocusListener and are called after the keyboard
                // request.
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        ZalriBexApplication.getInstance().getCurrentActivity().showKeyboard(getId());

                    if (onFocusListener != null)
                        onFocusListener.onFocusChange(v, hasFocus);
                }
            });
        }
    }

    public boolean hasError() {
        boolean r = false;

        // Empty and not required is no error, whatever the type.
        if (getText().toString().equals("") && required)
            r = true;
        else {
            if (type == ZSEditTextType.EMAIL && !getText().toString().equals("")) {
                Pattern emailPattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
                Matcher emailMatcher = emailPattern.matcher(getText().toString());

                if (!emailMatcher.matches())
                    r = true;
            }
        }

        return r;
    }

    private void checkError() {
        if (icoLayoutId > 0) {
            if (hasError())
                showError();
            else
                showOk();
        }
    }

    public void showError() {
        aq.id(icoLayoutId).image(getResources().getDrawable(R.drawable.btn_cancel));
    }

    public void showOk() {
        aq.id(icoLayoutId).image(getResources().getDrawable(R.drawable.btn_tick));
    }

    public void setType(ZSEditTextType type) { this.type = type; }

    public boolean getRequired() { return required; };

    public void setRequired(boolean required) { 
        this.required = required;
        checkError();
    }

    public int getIcoLayoutId() { return icoLayoutId; }

    public void setIcoLayoutId(int icoLayoutId) {
        this.icoLayoutId = icoLayoutId;
        addListener();
        checkError();
    }

    private void addListener() {
        if (icoLayoutId > 0) {
            // Re-checks on each change, so the icon follows the text as it is typed.
            addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) { checkError(); }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void afterTextChanged(Editable s) {}
            });
        }
    }

    public void setOnFocusListener(OnFocusChangeListener onFocusListener) {
        this.onFocusListener = onFocusListener;
    }

    public enum ZSEditTextType {
        TEXT,
        EMAIL
    }
}
