package com.zaltaria.pelnovia.online;

/** An error that an online service reported, for the online banking UI to show. */
public class ErrorMessage {
}
