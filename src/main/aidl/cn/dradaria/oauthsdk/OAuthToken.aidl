package cn.dradaria.oauthsdk;

parcelable OAuthToken;
