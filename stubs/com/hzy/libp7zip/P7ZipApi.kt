// Stands in for libp7zip (com.hzy.libp7zip): runs the 7z command line with the system's 7z
// (Debian p7zip-full) and returns its exit code.
package com.hzy.libp7zip

object P7ZipApi {
    fun executeCommand(command: String): Int {
        val process = ProcessBuilder(split(command)).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        // A password prompt gets an empty answer (7z then reports a wrong password, code 2).
        runCatching { process.outputStream.use { it.write('\n'.code) } }
        return process.waitFor()
    }

    /** Splits like a shell: whitespace separates, quotes group, backslash escapes outside single quotes. */
    private fun split(command: String): List<String> {
        val args = mutableListOf<String>()
        val arg = StringBuilder()
        var quote: Char? = null
        var inArg = false
        var i = 0
        while (i < command.length) {
            val c = command[i++]
            when {
                quote == '\'' -> if (c == '\'') quote = null else arg.append(c)
                c == '\\' && i < command.length && (quote == null || command[i] in "\"\\$`") -> arg.append(command[i++])
                quote == '"' -> if (c == '"') quote = null else arg.append(c)
                c == '\'' || c == '"' -> { quote = c; inArg = true }
                c.isWhitespace() -> if (inArg) { args.add(arg.toString()); arg.clear(); inArg = false }
                else -> { arg.append(c); inArg = true }
            }
            if (quote != null || arg.isNotEmpty()) inArg = true
        }
        if (inArg) args.add(arg.toString())
        return args
    }
}
