package cn.dradaria.binder;

/**
 * The accounts app's NBService. queryBinder(0) gives its IOAuthAccountService.
 */
interface IBinderService {
    IBinder queryBinder(int code);
}
