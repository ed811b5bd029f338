package com.pelnovia.apps.md.view.gui;

public interface OKButtonListener {
  /** @param answerCode OKButtonPanel.ANSWER_OK or OKButtonPanel.ANSWER_CANCEL */
  void buttonPressed(int answerCode);
}
