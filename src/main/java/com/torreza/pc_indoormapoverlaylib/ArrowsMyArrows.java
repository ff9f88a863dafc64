package com.torreza.pc_indoormapoverlaylib;

import android.view.ViewGroup;

import java.util.List;

/**
 * The route arrows used internally: arrow views placed on the IndoorMap
 */
public final class ArrowsMyArrows implements IArrows
{
    public ArrowsMyArrows(List<MyArrowView> arrows)
    {
        m_arrows = arrows;
    }

    @Override
    public final void remove()
    {
        for (MyArrowView arrow : m_arrows) {
            final ViewGroup parent = (ViewGroup) arrow.getParent();
            if (parent != null) parent.removeView(arrow);
        }
    }

    final List<MyArrowView> m_arrows;
}
