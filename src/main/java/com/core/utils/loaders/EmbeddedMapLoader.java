/*
 * A TMX map loader that can take a map's XML from a remote string source instead of a file.
 * getDependencies derives a level key from the asset name and asks the source for the text. An
 * empty result falls back to the inherited behavior. Otherwise the text is parsed into the
 * inherited root field, as the superclass does with a file, and the texture dependencies are
 * collected from it.
 */
package com.core.utils.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.utils.Array;

import app.platform.AdCallbacks;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

public class EmbeddedMapLoader extends TmxMapLoader {
    AdCallbacks mapSource;

    public EmbeddedMapLoader(AdCallbacks mapSource, FileHandleResolver resolver) {
        super(resolver);
        this.mapSource = mapSource;
    }
    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle tmxFile, Parameters parameter) {
        String[] parts = fileName.split("/");
        // fileName needs at least two "/"-separated parts. For "maps/Level3.tmx" the key is
        // "level3"; a name with no "/" throws ArrayIndexOutOfBoundsException.
        String level = parts[1].split("\\.")[0].toLowerCase();
        String text = mapSource.getRemoteString(level,"");
        if(text.equals("")){
            return super.getDependencies(level,tmxFile,parameter);
        }
        /*For loading from string*/
        ByteArrayInputStream stream = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        // The parsed XML must be stored in root, because getDependencyAssetDescriptors and the
        // later load steps read it from there.
        root = xml.parse(stream);

        TextureLoader.TextureParameter texParam = new TextureLoader.TextureParameter();
        // Without parameters, textures load with TextureParameter defaults.
        if (parameter != null) {
            texParam.genMipMaps = parameter.generateMipMaps;
            texParam.minFilter = parameter.textureMinFilter;
            texParam.magFilter = parameter.textureMagFilter;
        }
        return getDependencyAssetDescriptors(tmxFile, texParam);
    }
}
