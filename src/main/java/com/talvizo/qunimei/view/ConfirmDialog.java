/*
 * Styled two-button dialog whose setters can be called before the dialog is created. Each setter
 * stores its value and applies it only if the target view already exists. onCreate inflates the
 * layout, looks up the views and hands the positive and negative buttons to their ConfirmButton
 * holders. resolvedViews then replays the stored title, backgrounds, message and custom view.
 * Button taps reach the caller's listener through ButtonClickListener, with this dialog and the
 * button kind.
 */
package com.talvizo.qunimei.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvizo.qunimei.R;

public class ConfirmDialog extends Dialog {
	private View buttonLayout;
	private View contentView;
	private FrameLayout contentContainer;
	private TextView titleView;
	private TextView messageView;
	/**
	 * Positive and negative button.
	 */
	private final ConfirmButton[] confirmButtons = {
			new ConfirmButton(DialogInterface.BUTTON_POSITIVE),
			new ConfirmButton(DialogInterface.BUTTON_NEGATIVE) };

	private View dialogBackground;
	private View titleBackground;
	private int titleResId;
	private int initialTitleBg = 0;
	private int titleBgResId = 0;
	private int contentBgResId = 0;
	private CharSequence message;

	/**
	 * Holds one button's kind and keeps its text and listener until the Button view is attached;
	 * setPositiveButton uses index 0 and setNegativeButton uses index 1.
	 */
	final class ConfirmButton {
		final int kind;
		private boolean enabled = true;
		private Button button;
		private CharSequence pendingText;
		private OnClickListener pendingListener;

		public ConfirmButton(int which) {
			this.kind = which;
		}

		/**
		 * Called from onCreate. It replays any text and listener bound earlier, then applies the
		 * enabled flag; both steps are skipped if the lookup returned null.
		 */
		final void setButton(Button button) {
			this.button = button;
			if (pendingText != null) {
				bindButton(pendingText, pendingListener);
			}
			if (this.button != null) {
				this.button.setEnabled(enabled);
			}
		}

		final void bindButton(CharSequence text, OnClickListener listener) {
			if (this.button != null) {
				// Both the button container and the button are made visible only when a button is
				// bound.
				buttonLayout.setVisibility(View.VISIBLE);
				this.button.setVisibility(View.VISIBLE);
				this.button.setText(text);
				this.button.setOnClickListener(new ButtonClickListener(this,
						listener));
			} else {
				// Before onCreate the Button is null, so the values wait here for setButton.
				pendingText = text;
				pendingListener = listener;
			}
		}

		final ConfirmDialog getDialog() {
			return ConfirmDialog.this;
		}
	}

	public ConfirmDialog(Context context) {
		super(context, R.style.ConfirmDialog);
	}

	/**
	 * Before onCreate this only stores the view. Once the container exists, it hides the message
	 * text and adds the view at full width.
	 */
	public final void setCustomView(View view) {
		this.contentView = view;
		if ((this.contentContainer != null) && (this.contentView != null)) {
			this.messageView.setVisibility(View.GONE);
			this.contentContainer.addView(this.contentView,
					new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
	
	@Override
    public void setTitle(int titleId) {
		// The id is stored so that resolvedViews can apply a title set before the view exists.
		this.titleResId = titleId;
        if(titleView!=null){
        	titleView.getPaint().setFakeBoldText(true);
        	titleView.setText(titleId);
        }
    }
	
	
	 public final void setPositiveButton(int resId, OnClickListener listener) {
	        CharSequence text = getContext().getString(resId);
	        confirmButtons[0].bindButton(text, listener);
	    }

	 
	    public final void setNegativeButton(int resId,
	            OnClickListener listener) {
	        CharSequence text = getContext().getString(resId);
	        confirmButtons[1].bindButton(text, listener);
	    }
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.custom_dialog);
	        this.dialogBackground = this
	        		.findViewById(R.id.dialog_bg);
	        this.titleBackground = this
	        		.findViewById(R.id.dialog_title_bg);
	        this.contentContainer = ((FrameLayout)findViewById(R.id.dialog_content_container));
	        this.titleView = ((TextView) findViewById(R.id.dialog_title));
	        this.messageView = ((TextView) this.findViewById(R.id.dialog_message));
	        this.buttonLayout = this.findViewById(R.id.dialog_button_layout);
	        this.confirmButtons[0].setButton((Button) findViewById(R.id.dialog_button_positive));
	        this.confirmButtons[1].setButton((Button) findViewById(R.id.dialog_button_negative));
	        
			// Must run after the view lookups above, because it applies the stored settings to
			// those views.
			resolvedViews();
	    }
	
	
	 private void resolvedViews(){
			 if (this.initialTitleBg != 0) {
		            setTitleBgResId(this.initialTitleBg);
		        }
			 // Without a stored title background, the default title colour is applied instead.
			 if (this.titleBgResId != 0) {
		            setTitleBgResId(this.titleBgResId);
		        } else {
		        	 this.titleBackground
		                    .setBackgroundColor(getContext().getResources().getColor(R.color.dialog_title_color_default));
		        }
			   
				if (this.titleResId != 0) {
					setTitle(titleResId);
				}

		        if (this.contentBgResId != 0) {
		            setContentBgResId(this.contentBgResId);
		        } else {
		        	 this.contentContainer
		        	 	.setBackgroundColor(getContext().getResources().getColor(R.color.dialog_content_color_default));
		        }
				// A null message leaves the text empty.
				if (this.messageView != null) {
					resetMessage(message);
				}

	            // A null contentView makes this call do nothing.
	            setCustomView(contentView);
		}
	 
	 
	private void resetMessage(CharSequence text) {
		 this.messageView.setText(text);
	}


	public final void setTitleBgResId(int bgResId) {
	        this.titleBgResId = bgResId;
	        if (this.titleBackground != null) {
	            this.titleBackground.setBackgroundResource(this.titleBgResId);
	        }
	    }

	    public final void setContentBgResId(int bgResId) {
	        this.contentBgResId = bgResId;
	        if (this.contentContainer != null) {
	            this.contentContainer
	                    .setBackgroundResource(this.contentBgResId);
	        }
	    }
	    
	    
	    public final void setWindowLayout(final int width, final int gravity) {
	        final Window window = this.getWindow();
	        final WindowManager.LayoutParams layoutParams = window.getAttributes();
	        // Negative values leave the current setting unchanged, so layout constants such as
	        // MATCH_PARENT (-1) cannot be passed as the width here.
	        if (width >= 0) {
	            layoutParams.width = width;
	        }
	        
	        window.setAttributes(layoutParams);
	        if (gravity >= 0) {
	            window.setGravity(gravity);
	        }
	    }
}
