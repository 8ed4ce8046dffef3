package com.zalribex.guia900.fragment;

import com.zalribex.zs.fragment.ZSParentFragment;

/**
 * Base de todos los fragments de la app: lo comun vive en ZSParentFragment.
 */
public class ParentFragment extends ZSParentFragment {
}
