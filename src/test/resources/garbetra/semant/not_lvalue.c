int main() {
    int x, y;
    x = 1;
    y = 2;
    (x + y) = 3;
    return 0;
}
