package com.rallarel.textDecorator;

/**
 * Listens to selection of a shader
 */

public interface ShaderSelectListener {

    /**
     * category is the asset folder under shaders/ and name a file listed in it.
     */
    void onShaderSelected(String category, String name);
}
