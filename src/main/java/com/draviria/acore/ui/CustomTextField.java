package com.draviria.acore.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import java.text.NumberFormat;

/**
 * Text field that acts as its own filter and listener, limiting length and character kinds and
 * formatting numbers as they are typed.
 */
public class CustomTextField extends TextField implements TextField.TextFieldFilter, TextField.TextFieldListener{

	/* types of text allowed in the field */
	public static enum FieldType {
		GENERAL, NUMERIC, ALPHANUMERIC, ALPHABETIC, INCLUDESPECIALCHARACTERS
	}

	private FieldType fieldType = FieldType.GENERAL;
	/**
	 * Default maximum length is 255 characters.
	 */
	private int fieldLength = 255;

	// default size
	private float textFieldWidth = 500;
	private float textFieldHeight = 30;
	
	public CustomTextField(Skin skin) {
		super("", skin);
	}

	public CustomTextField(String defaultText, String messageText,
			TextFieldStyle textFieldStyle, String name, FieldType fieldType,
			int fieldLength) {
		super(defaultText, textFieldStyle);
		setName(name);
		setMessageText(messageText);
		this.fieldType = fieldType;
		this.fieldLength = fieldLength;
		setTextFieldFilter(this);
		setTextFieldListener(this);
	}

	public CustomTextField(String defaultText, String messageText,
			TextFieldStyle textFieldStyle, String name, FieldType fieldType) {
		this(defaultText, messageText, textFieldStyle, name, fieldType, 255);
	}

	@Override
	public float getPrefWidth() {
		return textFieldWidth;
	}

	@Override
	public float getPrefHeight() {
		return textFieldHeight;
	}

	public void setFieldType(FieldType fieldType) {
		this.fieldType = fieldType;
	}

	public void setFieldLength(int fieldLength) {
		this.fieldLength = fieldLength;
	}

	public void setTextFieldWidth(float textFieldWidth) {
		this.textFieldWidth = textFieldWidth;
	}

	public void setTextFieldHeight(float textFieldHeight) {
		this.textFieldHeight = textFieldHeight;
	}
	
	@Override
	public boolean acceptChar(TextField textField, char key) {
		/* Return the filter accepting the character key or not
		 * encapsulates the filter for each input */
		
		boolean accepted = false;
		
		/* Check the textField controlled by the filter for length and allow
		 * input if the field length limit is not exceeded */
		if (this.getText().length() < this.fieldLength) {
			
			/* checks content of each character key and allow it to pass 
			 * through filter depending on fieldType */
			switch (this.fieldType) {
			case ALPHABETIC: {
				accepted = Character.isLetter(key);
				break;
			}
			case ALPHANUMERIC: {
				accepted = Character.isLetterOrDigit(key);
				break;
			}
			case GENERAL: {
				accepted = true;
				break;
			}
			case NUMERIC: {
				accepted = Character.isDigit(key);
				break;
			}
			case INCLUDESPECIALCHARACTERS: {
				if (Character.isLetterOrDigit(key)) {
					accepted = true;
					break;
				}
				// Besides letters and digits, only underscore, hyphen, dot and space are accepted.
				switch(key){
					case '_': accepted=true; break;
					case '-': accepted=true; break;
					case '.': accepted=true; break;
					case ' ': accepted=true; break;
					default: accepted = false; break;
				}
				break;
			}
			/* Default case or a case where fieldType is not defined as above, 
			 * then always returns false */
			default: {
				accepted = false;
				break;
			}
			}
			
		}
		/* returns the result of filters */
		return accepted;
	}

	@Override
	public void keyTyped(TextField textField, char key) {
		// Enter or return hides the on-screen keyboard.
		if(key == '\n' || key == '\r') {
			textField.getOnscreenKeyboard().show(false);
		}
		// Numeric text is reformatted with locale grouping after each key, e.g. 1234567 becomes
		// 1,234,567; commas are stripped before parsing, so a typed value longer than a long can
		// hold or a locale using another separator makes parseLong throw.
		if (fieldType == FieldType.NUMERIC && textField.getText() != null && !textField.getText().equals("")) {
			textField.setText(NumberFormat.getInstance().format( Long.parseLong(textField.getText().replaceAll(",", ""))));
			// The cursor goes to the end because formatting can change the text length.
			textField.setCursorPosition(textField.getText().length());
		}
	}

	@Override
	public void setMessageText(String messageText) {
		// Hyphens in the hint text show as spaces; a null hint throws here.
		super.setMessageText(messageText.replaceAll("-", " "));
	}
}
