/*
 * An AssetManager loader that treats each asset name as a directory holding vertex.glsl and
 * fragment.glsl. It compiles them synchronously into a ShaderProgram. A precision header is
 * prepended to the fragment source only. The two source fields persist between calls. If either
 * file is missing, the sources from the previous load are used again, and on a first load they are
 * null. A shader that fails to compile is still returned after its log and sources are printed, so
 * callers must check isCompiled.
 */
package com.core.utils.loaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;

public class ShaderProgramLoader extends SynchronousAssetLoader<ShaderProgram, ShaderProgramLoader.ShaderParameters> {
    private String vertexSource;
    private String fragmentSource;

    public ShaderProgramLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public ShaderProgram load(AssetManager assetManager, String fileName, FileHandle fileHandle,
            ShaderParameters shaderParameter) {
        // For an asset named "shaders/blur", the files read are "shaders/blur/vertex.glsl" and
        // "shaders/blur/fragment.glsl".
        FileHandle vertexFile = Gdx.files.internal(fileName + "/vertex.glsl");
        FileHandle fragmentFile = Gdx.files.internal(fileName + "/fragment.glsl");
        if (vertexFile.exists() && fragmentFile.exists()) {
            vertexSource = vertexFile.readString();
            fragmentSource = fragmentFile.readString();
        }
        System.out.println("load shader: " + fileName);
        // pedantic is a global static flag, so it stays on for every ShaderProgram created
        // afterwards. Setting a uniform that the shader does not declare then throws.
        ShaderProgram.pedantic = true;
        String fragSource = prependPrecision(fragmentSource);

        ShaderProgram shader = new ShaderProgram(vertexSource, fragSource);
        if (shader.isCompiled() == false) {
            Gdx.app.error("ShaderLoader", "Error during shader compilation: " + shader.getLog());
            Gdx.app.error("ShaderLoader", "VertexShader used:");
            Gdx.app.error("ShaderLoader", vertexSource);
            Gdx.app.error("ShaderLoader", "FragmentShader used:");
            Gdx.app.error("ShaderLoader", fragSource);
        }
        else {
            Gdx.app.log("ShaderLoader", "Shader '" + fileName + "' loaded successfully");
        }

        return shader;
    }

    protected String prependPrecision(String source) {
        // On GL ES this defines LOWP as lowp and sets a default mediump float precision, which
        // fragment shaders need. On desktop LOWP expands to nothing, so "LOWP vec4 c" becomes
        // plain "vec4 c".
        return "#ifdef GL_ES\n#define LOWP lowp\nprecision mediump float;\n#else\n#define LOWP \n#endif\n" + source;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, ShaderParameters parameter) {
        // null tells AssetManager that shaders have no dependent assets.
        return null;
    }

    public static class ShaderParameters extends AssetLoaderParameters<ShaderProgram> {
    }
}
