package com.core.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Batch shader that blends every drawn pixel toward a colour; the colour's alpha is the amount
 * (0 keeps the sprite, 1 paints it flat) and the sprite keeps its own alpha.
 */
public class TintShader {
    static final String VERTEX = "attribute vec4 a_position;\nattribute vec4 a_color;\nattribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_projTrans;\nvarying vec4 v_color;\nvarying vec2 v_texCoords;\n"
            + "void main() {\n  v_color = a_color;\n  v_color.a = v_color.a * (255.0 / 254.0);\n"
            + "  v_texCoords = a_texCoord0;\n  gl_Position = u_projTrans * a_position;\n}\n";
    static final String FRAGMENT = "#ifdef GL_ES\nprecision mediump float;\n#endif\n"
            + "varying vec4 v_color;\nvarying vec2 v_texCoords;\nuniform sampler2D u_texture;\nuniform vec4 u_tint;\n"
            + "void main() {\n  vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
            + "  gl_FragColor = vec4(mix(c.rgb, u_tint.rgb, u_tint.a), c.a);\n}\n";
    static ShaderProgram shader;

    public static void apply(Batch batch, Color tint) {
        if (shader == null) {
            // Compiled on the first call and kept for every later one.
            shader = new ShaderProgram(VERTEX, FRAGMENT);
        }
        batch.setShader(shader);
        // Call between batch.begin() and end(). setShader binds the program only while the batch
        // is drawing, and the uniform goes to the bound program.
        shader.setUniformf("u_tint", tint);
    }

    /**
     * Draws what was batched with the tint and goes back to the batch's default shader.
     */
    public static void reset(Batch batch) {
        batch.setShader(null);
    }
}
