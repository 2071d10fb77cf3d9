package com.core.utils.skeleton;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import com.core.utils.loaders.SkeletonAtlasLoader;

import j.b.a.c;
import j.b.a.o_2;
import j.b.a.p_2;
import j.b.a.s;
import j.b.a.y.a;
import j.b.a.y.g_2;
import j.b.a.y.j_2;

/**
 * Builds skeleton data by reading the file through o_2 with an atlas attachment loader.
 */
public class SkeletonJsonLoader implements SkeletonLoader {
    @Override
    public SkeletonAtlasLoader.SkeletonAtlasData loadSkeleton(AssetManager assetManager, String fileName, FileHandle atlasFile, SkeletonAtlasLoader.SkeletonAtlasParameters parameter) {
        // The atlas must already be in the AssetManager; SkeletonAtlasLoader.getDependencies
        // queues it under this same path.
        TextureAtlas atlas = assetManager.get(atlasFile.pathWithoutExtension() + ".atlas", TextureAtlas.class);
        a atlasAttachmentLoader = new a(atlas);
        o_2 skeletonJson = new o_2(atlasAttachmentLoader);
        p_2 skeletonData = skeletonJson.f(atlasFile);
        SkeletonAtlasLoader.SkeletonAtlasData data = new SkeletonAtlasLoader.SkeletonAtlasData();
        data.skeletonData = skeletonData;
        data.animationStateData = new c(skeletonData);
        return data;
    }

    @Override
    public SkeletonAtlasLoader.SkeletonAtlasData loadSpineSkeleton(AssetManager assetManager, String fileName, FileHandle atlasFile, SkeletonAtlasLoader.SkeletonAtlasParameters parameter) {
        // Every skeleton shares this one atlas, which must already be loaded.
        TextureAtlas atlas = assetManager.get("textureAtlas/spineAtlas.atlas", TextureAtlas.class);

        // attachment paths are looked up in the shared atlas under the skeleton file's name
        a atlasAttachmentLoader = new a(atlas) {
            @Override
            public j_2 b(s skeleton, String name, String path) {
                // For "hero.json" the path "arm" becomes region "hero/arm".
                return super.b(skeleton, name,  atlasFile.nameWithoutExtension() + "/" +path);
            }

            @Override
            public g_2 c(s skeleton, String name, String path) {
                return super.c(skeleton, name, atlasFile.nameWithoutExtension() + "/" + path);
            }
        };
        // Parsing here uses the prefixing loader so every attachment resolves under this
        // skeleton's folder in the atlas.
        o_2 skeletonJson = new o_2(atlasAttachmentLoader);
        p_2 skeletonData = skeletonJson.f(atlasFile);
        SkeletonAtlasLoader.SkeletonAtlasData data = new SkeletonAtlasLoader.SkeletonAtlasData();
        data.skeletonData = skeletonData;
        data.animationStateData = new c(skeletonData);
        return data;
    }

}
