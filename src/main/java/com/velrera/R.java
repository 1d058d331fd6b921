package com.velrera;

/**
 * Автоматически генерируемый класс ресурсов
 */
public final class R {
    
    private R() {
        // Utility class
    }
    
    public static final class string {
        public static int app_name = 2131296257;
        
        private string() {}
    }
    
    public static final class drawable {
        public static int ic_launcher_background = 2130968603;
        public static int ic_launcher_foreground = 2130968604;
        
        private drawable() {}
    }
    
    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        
        private mipmap() {}
    }
    
    public static final class style {
        public static int Theme_VelreRa = 2131361802;
        
        private style() {}
    }
}
