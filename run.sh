#!/usr/bin/env bash
# Starts the launcher: the stand-in's integrated server and client side with the mod loaded.
# Console lines on standard input run as the joined player's commands; "stop" ends the run.
set -e
cd "$(dirname "$0")"
[ -f mod/target/cyrator.jar ] || mvn -B -q -ntp package -DskipTests
exec java -javaagent:stubs/target/cyrator-stubs.jar \
  -cp "stubs/target/cyrator-stubs.jar:stubs/target/lib/*:mod/target/cyrator.jar" standin.Launcher "$@"
