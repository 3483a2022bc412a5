/*
 * Builds a drawable instance of a model from copies of its nodes. The constructor copies the
 * nodes, rewires bone bindings, merges materials into this graph's own list, rebuilds skins
 * against the copied nodes, then computes node and bone transforms. collectRenderables walks the
 * node tree and fills pooled Renderables with each enabled part's material, mesh, bones and world
 * transform.
 */
package render;

import com.badlogic.gdx.math.Matrix4;

import core.Array;

import java.util.Iterator;

import model.Bone;
import model.Node;
import model.Skin;

public final class RenderGraph {
    public final Array<Material> materials;
    public final Array<Node> nodes;
    public final Array<Skin> skins;
    public Matrix4 transform;

    public RenderGraph(ModelData model) {
        this.materials = new Array<>();
        this.nodes = new Array<>();
        this.skins = new Array<>();
        this.transform = new Matrix4();

        // Nodes are copied first, because material resolution and skin rebuilding look up the
        // copies by id.
        for (var index = 0; index < model.nodes.size; ++index) {
            var copy = new Node();
            copy.set((Node) model.nodes.get(index));
            nodes.add(copy);
        }

        for (var index = 0; index < this.nodes.size; ++index) {
            this.resolveMaterials(this.nodes.get(index));
        }

        for (var skin : model.skins) {
            var skinCopy = new Skin();
            skinCopy.id = skin.id;

            for (var bone : skin.bones) {
                // Bones whose node has no copy here are dropped; the translation, rotation and
                // scaling references are shared with the model's bone.
                var nodeCopy = Node.getNode(nodes, bone.node.id);
                if (nodeCopy == null) continue;
                var boneCopy = new Bone();
                boneCopy.node = nodeCopy;
                boneCopy.translation = bone.translation;
                boneCopy.rotation = bone.rotation;
                boneCopy.scaling = bone.scaling;
                // Bones that carry no data are skipped
                if (boneCopy.translation == null && boneCopy.rotation == null && boneCopy.scaling == null) continue;

                skinCopy.bones.add(boneCopy);
            }
            // A skin left with no bones is not kept.
            if (skinCopy.bones.size > 0) this.skins.add(skinCopy);
        }

        // These are separate passes, so every node's transforms are computed before any bone
        // transforms.
        for (var index = 0; index < this.nodes.size; ++index) {
            this.nodes.get(index).calculateTransforms();
        }

        for (var index = 0; index < this.nodes.size; ++index) {
            this.nodes.get(index).calculateBoneTransforms();
        }

    }

    public final void collectRenderables(Array<Renderable> dstRenderables, RenderBatch.RenderablePool pool) {
        for (var node : this.nodes) {
            this.collectNode(node, dstRenderables, pool);
        }
    }

    public final void collectNode(Node node, Array<Renderable> dstRenderables, RenderBatch.RenderablePool pool) {
        if (node.parts.size > 0) {
            for (var part : node.parts) {
                if (part.enabled) {
                    var renderable = (Renderable) pool.obtain();
                    renderable.material = part.material;
                    renderable.mesh.set(part.meshPart);
                    renderable.bones = part.bones;
                    // Parts without bones take both the graph transform and the node's
                    // globalTransform. Skinned parts take the graph transform alone, and b is
                    // called when there is no graph transform.
                    if (renderable.bones == null && this.transform != null) {
                        renderable.worldTransform.h(this.transform);
                        renderable.worldTransform.d(node.globalTransform);
                    } else if (this.transform != null) {
                        renderable.worldTransform.h(this.transform);
                    } else renderable.worldTransform.b();

                    dstRenderables.add(renderable);
                }
            }
        }
 
        // Children are visited after the node's own parts, even when it has none, giving a
        // depth-first pre-order.
        for (var child : node.children) this.collectNode(child, dstRenderables, pool);
    }

    public final void resolveMaterials(Node node) {
        for (var index = 0; index < node.parts.size; ++index) {
            var part = node.parts.get(index);
            var bindings = part.boneBindings;
            if (bindings != null) {
                for (var jndex = 0; jndex < bindings.size; ++jndex) {
                    // Each bone binding key is swapped for the node with the same id among this
                    // graph's copies.
                    var keys = (Node[]) bindings.keys;
                    keys[jndex] = Node.getNode(this.nodes, keys[jndex].id);
                }
            }

            // Is this exact material instance already known?
            var items = this.materials.items;
            var contained = false;
            // A part already holding one of this graph's listed materials needs nothing more.
            for (var k = this.materials.size - 1; k >= 0; --k) {
                if (items[k] == part.material) {
                    contained = true;
                    break;
                }
            }

            if (!contained) {
                // Share an equal material, or keep a copy of this one
                var clone = -1;
                // Otherwise an equal listed material is shared, or a copy is built attribute by
                // attribute and listed. Two parts with distinct but equal materials: the first
                // gets a new copy, and the second finds that copy by equals and shares it.
                for (var k = 0; k < this.materials.size; ++k) {
                    if (part.material == null ? items[k] == null : part.material.equals(items[k])) {
                        clone = k;
                        break;
                    }
                }
                if (clone == -1) {
                    var original = part.material;
                    var copy = new Material(original.id);
                    Iterator<Attribute> iterator = original.iterator();
                    while (iterator.hasNext()) {
                        copy.set(iterator.next().copy());
                    }
                    part.material = copy;
                    this.materials.add(part.material);
                } else {
                    part.material = this.materials.get(clone);
                }
            }
        }

        // Children are handled after this node's parts, so the whole tree shares one material
        // list.
        for (var index = 0; index < node.children.size; ++index) {
            this.resolveMaterials(node.children.get(index));
        }

    }
}
