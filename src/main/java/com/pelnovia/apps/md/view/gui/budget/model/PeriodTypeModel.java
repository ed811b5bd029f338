/*
 * Lets a model report and change the budget period type it uses.
 */
package com.pelnovia.apps.md.view.gui.budget.model;

import com.zaltaria.pelnovia.model.PeriodType;

public interface PeriodTypeModel {
  PeriodType getPeriodType();

  void setPeriodType(PeriodType periodType);
}
