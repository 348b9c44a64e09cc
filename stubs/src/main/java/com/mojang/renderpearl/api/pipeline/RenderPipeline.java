// Stand-in for RenderPearl's RenderPipeline (renderer, not rebuilt): a pipeline's name and shaders; no GPU state.
package com.mojang.renderpearl.api.pipeline;

import java.util.Optional;

import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.Identifier;

public class RenderPipeline {
    public final Identifier location;

    public RenderPipeline(Identifier location) {
        this.location = location;
    }

    /**
     * The snippets are ignored.
     */
    public static Builder builder(Snippet... snippets) {
        return new Builder();
    }

    public static class Snippet {
    }

    public static class Builder {
        private Identifier location;

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(String shader) {
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            return this;
        }

        public Builder withVertexBinding(int binding, VertexFormat format) {
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        public Builder withDepthStencilState(Optional<?> state) {
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            return this;
        }

        /**
         * Only the location is kept; every other with-call, shaders included, is ignored.
         */
        public RenderPipeline build() {
            return new RenderPipeline(location);
        }
    }
}
