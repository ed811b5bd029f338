package com.pelnovia.apps.md.budget;

import com.pelnovia.apps.md.view.gui.budget.model.PeriodTypeModel;

/** A model that regroups what it shows when its period type is changed. */
public interface PeriodTypeListener extends PeriodTypeModel {
}
