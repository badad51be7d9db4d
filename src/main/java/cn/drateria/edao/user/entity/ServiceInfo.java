/*
 * Describes one service entry by module type, display name and icon resource id. The
 * three-argument constructor sets all three and nothing can change them afterwards. isFixed is the
 * only mutable field and starts false, also after the no-argument constructor, which leaves the
 * rest null or zero.
 */
package cn.drateria.edao.user.entity;

import cn.drateria.edao.user.constants.ModuleType;

public class ServiceInfo {
    private ModuleType moduleType;
    private String name;
    private int iconId;
    private boolean isFixed = false;

    public ServiceInfo() {
    }

    public ServiceInfo(ModuleType moduleType, String name, int iconId) {
        this.moduleType = moduleType;
        this.name = name;
        this.iconId = iconId;
    }

    public ModuleType getModuleType() {
        return moduleType;
    }

    public int getIconId() {
        return iconId;
    }

    public String getName() {
        return name;
    }

    public boolean isFixed() {
        return isFixed;
    }

    public void setFixed(boolean fixed) {
        isFixed = fixed;
    }
}
