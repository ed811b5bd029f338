#!/usr/bin/env python
# Python script to be run in Pelnovia

from com.zaltaria.pelnovia.model import *

# set by Pelnovia: the program, the open data file and the user interface
print "The Pelnovia app controller: %s" % (pelnovia)
print "The current data set: %s" % (pelnovia_data)
print "The UI: %s" % (pelnovia_ui)
