package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng social share's request type: the share service is not rebuilt.
 */
public enum RequestType {
	SOCIAL
}
