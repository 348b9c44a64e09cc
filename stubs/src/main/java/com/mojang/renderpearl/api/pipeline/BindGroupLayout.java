// Stand-in for RenderPearl's BindGroupLayout (renderer, not rebuilt): the names of a pipeline's uniforms.
package com.mojang.renderpearl.api.pipeline;

import java.util.LinkedHashMap;
import java.util.Map;

public class BindGroupLayout {
    public final Map<String, UniformType> uniforms;

    private BindGroupLayout(Map<String, UniformType> uniforms) {
        this.uniforms = uniforms;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<String, UniformType> uniforms = new LinkedHashMap<>();

        public Builder withUniform(String name, UniformType type) {
            uniforms.put(name, type);
            return this;
        }

        public BindGroupLayout build() {
            return new BindGroupLayout(uniforms);
        }
    }
}
