package com.core.utils.skeleton;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.core.utils.loaders.SkeletonAtlasLoader;

/**
 * Reads skeleton data for SkeletonAtlasLoader, either with the skeleton's own atlas or with the
 * shared spine atlas.
 */
public interface SkeletonLoader {
    /**
     * Reads the skeleton with its own atlas.
     */
    SkeletonAtlasLoader.SkeletonAtlasData loadSkeleton(AssetManager assetManager, String fileName, FileHandle file, SkeletonAtlasLoader.SkeletonAtlasParameters parameter);

    /**
     * Reads the skeleton with the shared spine atlas, using the same arguments as loadSkeleton.
     */
    SkeletonAtlasLoader.SkeletonAtlasData loadSpineSkeleton(AssetManager assetManager, String fileName, FileHandle file, SkeletonAtlasLoader.SkeletonAtlasParameters parameter);
}
