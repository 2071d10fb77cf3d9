/*
 * Callback that receives a shader program; ImageBuilder passes it on to each HudActor it builds.
 */
package com.core.utils.hud.resource;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

@FunctionalInterface
public interface ShaderAction {
    void apply(ShaderProgram shader);
}
