package net.talvoria.wengu.bean;

/**
 * Parameter type of CallBackInterface.callBack.
 */
public class EngineResponse {

}
