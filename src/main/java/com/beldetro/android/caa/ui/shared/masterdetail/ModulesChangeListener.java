/*
 * Callback through which a master fragment receives the current list of modules to show in its
 * header.
 */
package com.beldetro.android.caa.ui.shared.masterdetail;

import com.beldetro.android.caa.ui.shared.masterdetail.modules.MasterDetailModule;

import java.util.List;

public interface ModulesChangeListener {
    public void onModulesChanged(List<MasterDetailModule> modules);
}
