package net.talvoria.wengu.ui.adapter;

import net.talvoria.wengu.bean.EngineResponse;

/**
 * The interface Call back interface.
 */
public interface CallBackInterface {
    /**
     * Call back.
     *
     * @param dcSearch the dc search
     */
    void callBack(EngineResponse dcSearch);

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
