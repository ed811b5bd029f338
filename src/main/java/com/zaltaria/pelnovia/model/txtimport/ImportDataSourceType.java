package com.zaltaria.pelnovia.model.txtimport;

/** Where the imported data came from. */
public enum ImportDataSourceType { DOWNLOADED }
