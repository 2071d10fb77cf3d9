/*
 * Reads JSON Spine skeleton files into SkeletonAtlasData, matching the binary reader step for step
 * apart from using SkeletonJson. loadSkeleton uses the atlas next to the skeleton file.
 * loadSpineSkeleton uses the shared spine atlas and prefixes each attachment path with the
 * skeleton's file name. In both cases the atlas must already be in the AssetManager, which holds
 * when SkeletonAtlasLoader drives the call, since it declares that atlas as a dependency. Each
 * call returns a new data holder with a fresh AnimationStateData.
 */
package com.core.utils.skeleton;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import com.core.utils.loaders.SkeletonAtlasLoader;

import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.AtlasAttachmentLoader;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

/**
 * Builds skeleton data by reading the file through SkeletonJson with an atlas attachment loader.
 */
public class SkeletonJsonLoader implements SkeletonLoader {
    @Override
    public SkeletonAtlasLoader.SkeletonAtlasData loadSkeleton(AssetManager assetManager, String fileName, FileHandle skeletonFile, SkeletonAtlasLoader.SkeletonAtlasParameters parameter) {
        // For "anim/cat.json" this fetches "anim/cat.atlas"; if that asset is not loaded, get
        // throws.
        TextureAtlas atlas = assetManager.get(skeletonFile.pathWithoutExtension() + ".atlas", TextureAtlas.class);
        AtlasAttachmentLoader atlasAttachmentLoader = new AtlasAttachmentLoader(atlas);
        SkeletonJson skeletonJson = new SkeletonJson(atlasAttachmentLoader);
        // Region and mesh attachments are resolved against the atlas during this parse. A name
        // that is missing from the atlas stops the read.
        SkeletonData skeletonData = skeletonJson.readSkeletonData(skeletonFile);
        SkeletonAtlasLoader.SkeletonAtlasData data = new SkeletonAtlasLoader.SkeletonAtlasData();
        data.skeletonData = skeletonData;
        // No mixes are defined, so transitions between animations switch instantly until the
        // caller adds mix times.
        data.animationStateData = new AnimationStateData(skeletonData);
        return data;
    }

    @Override
    public SkeletonAtlasLoader.SkeletonAtlasData loadSpineSkeleton(AssetManager assetManager, String fileName, FileHandle skeletonFile, SkeletonAtlasLoader.SkeletonAtlasParameters parameter) {
        // This path must stay identical to the shared atlas path in
        // SkeletonAtlasLoader.getDependencies.
        TextureAtlas atlas = assetManager.get("textureAtlas/spineAtlas.atlas", TextureAtlas.class);

        // attachment paths are looked up in the shared atlas under the skeleton file's name
        AtlasAttachmentLoader atlasAttachmentLoader = new AtlasAttachmentLoader(atlas) {
            @Override
            public RegionAttachment newRegionAttachment(Skin skeleton, String name, String path) {
                // For "cat.json" with attachment path "tail", the region looked up is "cat/tail",
                // so skeletons sharing the atlas keep separate names.
                return super.newRegionAttachment(skeleton, name,  skeletonFile.nameWithoutExtension() + "/" +path);
            }

            @Override
            public MeshAttachment newMeshAttachment(Skin skeleton, String name, String path) {
                // Mesh attachments get the same file-name prefix as regions.
                return super.newMeshAttachment(skeleton, name, skeletonFile.nameWithoutExtension() + "/" + path);
            }
        };
        SkeletonJson skeletonJson = new SkeletonJson(atlasAttachmentLoader);
        SkeletonData skeletonData = skeletonJson.readSkeletonData(skeletonFile);
        SkeletonAtlasLoader.SkeletonAtlasData data = new SkeletonAtlasLoader.SkeletonAtlasData();
        data.skeletonData = skeletonData;
        data.animationStateData = new AnimationStateData(skeletonData);
        return data;
    }

}
