package cn.dradaria.oauthsdk;

parcelable UserInfo;
