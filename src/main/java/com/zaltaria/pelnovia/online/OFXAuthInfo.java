package com.zaltaria.pelnovia.online;

/** The sign-in details for an online service, as the online banking UI hands them on. */
public class OFXAuthInfo {
}
