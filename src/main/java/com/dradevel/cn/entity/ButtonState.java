package com.dradevel.cn.entity;

/**
 * A selectable option button of the registration pickers: its text and whether it is chosen.
 */
public class ButtonState {
	private int id;
	private String content;
	private boolean state;

	public ButtonState(String content) {
		this.content = content;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}
}
