package com.pelnovia.apps.md.controller;

import com.zaltaria.util.DateUtil;

/** The program's date helpers, under the name the GUI and budget code use for them. */
public class Util extends DateUtil {
}
