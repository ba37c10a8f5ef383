package tracing

/** An activity that hosts the test and trace form. */
interface OptionsHost
