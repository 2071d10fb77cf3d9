package com.core.utils.skeleton;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import com.core.utils.loaders.SkeletonAtlasLoader;

import j.b.a.c;
import j.b.a.p_2;
import j.b.a.q;
import j.b.a.s;
import j.b.a.y.a;
import j.b.a.y.g_2;
import j.b.a.y.j_2;

/**
 * Builds skeleton data by reading the file through q with an atlas attachment loader.
 */
public class SkeletonBinaryLoader implements SkeletonLoader {
    @Override
    public SkeletonAtlasLoader.SkeletonAtlasData loadSkeleton(AssetManager assetManager, String fileName, FileHandle atlasFile, SkeletonAtlasLoader.SkeletonAtlasParameters texturesName) {
        // The atlas must already be in the AssetManager under the skeleton's base path plus
        // ".atlas".
        TextureAtlas atlas = assetManager.get(atlasFile.pathWithoutExtension() + ".atlas", TextureAtlas.class);
        a atlasAttachmentLoader = new a(atlas);
        q skeletonBinary = new q(atlasAttachmentLoader);
        p_2 skeletonData = skeletonBinary.e(atlasFile);
        SkeletonAtlasLoader.SkeletonAtlasData data = new SkeletonAtlasLoader.SkeletonAtlasData();
        data.skeletonData = skeletonData;
        data.animationStateData = new c(skeletonData);
        return data;
    }

    @Override
    public SkeletonAtlasLoader.SkeletonAtlasData loadSpineSkeleton(AssetManager assetManager, String fileName, FileHandle atlasFile, SkeletonAtlasLoader.SkeletonAtlasParameters p) {
        // Every skeleton shares this one atlas, which must already be loaded.
        TextureAtlas atlas = assetManager.get("textureAtlas/spineAtlas.atlas", TextureAtlas.class);

        // attachment paths are looked up in the shared atlas under the skeleton file's name
        a atlasAttachmentLoader = new a(atlas) {
            @Override
            public j_2 b(s skeleton, String name, String path) {
                // For "hero.skel" the path "arm" becomes region "hero/arm".
                return super.b(skeleton, name, atlasFile.nameWithoutExtension() + "/" + path);
            }

            @Override
            public g_2 c(s skeleton, String name, String path) {
                return super.c(skeleton, name, atlasFile.nameWithoutExtension() + "/" + path);
            }
        };
        // Parsing here uses the prefixing loader so attachments resolve under this skeleton's
        // folder in the atlas.
        q skeletonBinary = new q(atlasAttachmentLoader);
        p_2 skeletonData = skeletonBinary.e(atlasFile);
        SkeletonAtlasLoader.SkeletonAtlasData data = new SkeletonAtlasLoader.SkeletonAtlasData();
        data.skeletonData = skeletonData;
        data.animationStateData = new c(skeletonData);
        return data;
    }

}
