package net.talvoria.wengu.ui.adapter;

import net.talvoria.wengu.bean.EngineResponse;

/**
 * The interface Call back interface.
 */
public interface CallBackInterface {
    /**
     * Call back.
     *
     * @param response the engine response
     */
    void callBack(EngineResponse response);

    /**
     * Is op cancel boolean.
     *
     * @return the boolean
     */
    boolean isOpCancel();

    /**
     * Sets op cancel.
     *
     * @param isOpCancel the is op cancel
     */
    void setOpCancel(boolean isOpCancel);
}
