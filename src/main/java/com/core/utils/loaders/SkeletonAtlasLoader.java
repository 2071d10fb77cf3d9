/*
 * Loads a Spine skeleton together with its texture atlas through AssetManager. getDependencies
 * declares the atlas, so the manager loads it before load runs. load then hands the work to the
 * JSON or binary reader, which fetches that same atlas from the manager. The useSpineAtlas flag
 * must therefore choose the same atlas in both steps: either the shared spine atlas or an atlas
 * beside the skeleton file. The parameter is read in both methods, so it must not be null.
 */
package com.core.utils.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import com.core.utils.skeleton.SkeletonBinaryLoader;
import com.core.utils.skeleton.SkeletonJsonLoader;
import com.core.utils.skeleton.SkeletonLoader;

import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;

public class SkeletonAtlasLoader extends SynchronousAssetLoader<SkeletonAtlasLoader.SkeletonAtlasData, SkeletonAtlasLoader.SkeletonAtlasParameters> {
    /**
     * load picks by extension: jsonLoader for ".json" files, binaryLoader for every other one.
     */
    SkeletonLoader jsonLoader = new SkeletonJsonLoader();
    SkeletonLoader binaryLoader = new SkeletonBinaryLoader();
    public SkeletonAtlasLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, SkeletonAtlasParameters parameter) {
        Array<AssetDescriptor> list = new Array<>();

        // Without the shared atlas, "skeletons/hero.skel" depends on "skeletons/hero.atlas".
        String atlasFile = parameter.useSpineAtlas ?
                "textureAtlas/spineAtlas.atlas" :
                file.pathWithoutExtension() + ".atlas";

        list.add(new AssetDescriptor(atlasFile,TextureAtlas.class));
        return list;
    }

    @Override
    public SkeletonAtlasLoader.SkeletonAtlasData load(AssetManager assetManager, String fileName, FileHandle skeletonFile, SkeletonAtlasParameters parameter) {
        // A ".json" file goes to SkeletonJsonLoader, and every other extension goes to
        // SkeletonBinaryLoader.
        SkeletonLoader loader = skeletonFile.extension().equals("json") ? this.jsonLoader : this.binaryLoader;
        // loadSpineSkeleton reads the shared atlas and loadSkeleton reads the sibling atlas,
        // matching what getDependencies requested.
        return parameter.useSpineAtlas ?
           loader.loadSpineSkeleton(assetManager, fileName, skeletonFile,parameter) :
            loader.loadSkeleton(assetManager, fileName, skeletonFile,parameter);
    }

    /**
     * The result pairs the parsed skeleton with a fresh AnimationStateData, which the readers
     * create with no mixes defined.
     */
    public static class SkeletonAtlasData {
        public SkeletonData skeletonData;
        public AnimationStateData animationStateData;
    }

    public static class SkeletonAtlasParameters extends AssetLoaderParameters<SkeletonAtlasData> {
        /**
         * Defaults to false, which selects the atlas file beside the skeleton.
         */
        public boolean useSpineAtlas;
    }
}
