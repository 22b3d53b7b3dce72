package cn.dradaria.oauthsdk;

parcelable OAuthError;
